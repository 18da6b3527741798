package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a server leaderboard as querylboard answers it: the ranked scores from start_index on,
 * and the asking user's own rank (0 when unranked) and best score.
 */
public class LBoardStatus {

	private static final Gson GSON = new Gson();

	@SerializedName("b_id")
	public String boardId;
	@SerializedName("total")
	public int total;
	@SerializedName("start_index")
	public int startIndex;
	@SerializedName("my_rank")
	public int myRank;
	@SerializedName("my_score")
	public int myScore;
	@SerializedName("scores")
	public List<Score> scores;

	public static class Score {
		@SerializedName("rank")
		public int rank;
		@SerializedName("unid")
		public String unid;
		@SerializedName("score")
		public int score;
		@SerializedName("location")
		public String location;
	}

	static LBoardStatus toLBoardStatus(String json) {
		try {
			return GSON.fromJson(json, LBoardStatus.class);
		} catch (JsonParseException e) {
			AppUtils.logger.warn("Exception", e);
			return null;
		}
	}

	static LBoardStatus toLBoardStatus(JsonObject json) {
		return GSON.fromJson(json, LBoardStatus.class);
	}
}
