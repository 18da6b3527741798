package com.fendedex.model;

/**
 * Receives a leaderboard twice: first the cached copy (if any), then the server's (null when it failed).
 */
public interface QueryLBoardInf {
	void cacheCallback(LBoardStatus status);

	void remoteCallback(LBoardStatus status);
}
