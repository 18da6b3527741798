/*
 * Moves file trees into and out of zip archives. collectMatchingFiles walks a directory and fills
 * a map from archive path to file, keeping only names listed in a sorted filter. zip writes that
 * map into an archive, and unzip restores an archive's entries under a target directory. Paths in
 * the map use '/' separators.
 */
package com.fendedex.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ZipUtils
{
    private static final Logger   logger      = LoggerFactory.getLogger(ZipUtils.class);

    
    /**
     * Extracts every entry of the stream under dir and overwrites files that already exist. A
     * failure on one entry is logged and the next entry is tried. An IOException from reading the
     * entry list or from closing a file ends the extraction and is thrown as a StoreException.
     */
    protected static void unzip(File dir,InputStream in)
    {
        ZipInputStream zin= new ZipInputStream(in);
        ZipEntry ze=null;
        try
        {
            while((ze=zin.getNextEntry())!=null)
            {
                FileOutputStream os=null;
                try
                {
                    File file=new File(dir,ze.getName());
                    // entries must stay inside the target directory
                    if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
                    {
                        logger.warn("skip entry outside target dir:{}",ze.getName());
                        continue;
                    }
                    if (file.exists())
                    {
                        // An existing file is deleted and recreated, so the restored content
                        // replaces it.
                        file.delete();
                    }
                    if (!file.getParentFile().exists())
                    {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    os=new FileOutputStream(file);
                    int read;
                    byte[] buffer = new byte[1024];
                    // Reads only the current entry: getNextEntry positions the stream, and read
                    // returns -1 at the end of that entry.
                    while ((read = zin.read(buffer))>0)
                    {
                        os.write(buffer, 0, read);
                    }
                   
                    logger.debug("write file:{} {}",dir,ze.getName());
                }
                catch (Exception e)
                {
                    logger.warn("file restore fail:{} {}",dir,ze.getName());
                    logger.warn("Exception", e);
                }
                finally
                {
                    if (os != null)
                    {
                        // Closing in finally releases each file even when its copy failed.
                        os.close();
                    }
                }
            }
        }
        catch (IOException e)
        {
            logger.warn("Exception", e);
            throw new StoreException("unzip fail", e);
        }
    }


    protected static void zip(Map<String,File> files, OutputStream os) throws IOException
    {
        // Each map key becomes the entry name as given, and each file's full content is copied in
        // 1024-byte reads. Closing zos also closes os, so the caller's stream is finished when
        // this returns.
        ZipOutputStream zos = new ZipOutputStream(os);
        final byte[] sBuffer = new byte[1024];
        
        for(Map.Entry<String, File>entry:files.entrySet())
        {
            zos.putNextEntry(new ZipEntry(entry.getKey()));
            FileInputStream fis = new FileInputStream(entry.getValue());
            int length;
            while ((length = fis.read(sBuffer)) >= 0)
            {
                zos.write(sBuffer, 0, length);
            }
            fis.close();
            zos.closeEntry();
        }
        zos.close();
    }


    protected static void collectMatchingFiles(String parentStructure,File outputFile,Map<String,File>files,String[] filter)
    {
        logger.debug("file match:{}",outputFile.getName());
        if (outputFile.isDirectory())
        {
            // With parentStructure null, the directory's own name is dropped; with "" it becomes
            // the root of the paths. For a directory data holding x.sav, a call with null maps
            // "x.sav" and a call with "" maps "data/x.sav".
            String structure=parentStructure==null?"":parentStructure.equals("")?outputFile.getName():parentStructure+"/"+outputFile.getName();
            final File[] fileList = outputFile.listFiles();
            for (File file : fileList)
            {
                collectMatchingFiles(structure,file, files,filter);
            }
        }
        else if(Arrays.binarySearch(filter, outputFile.getName())<0)
        {
            // binarySearch needs filter sorted in ascending order; names not found in it are only
            // logged and not added to the map.
            logger.info("not save file:{}",outputFile.getPath());
        }
        else
        {
            String key=parentStructure==null?"":parentStructure;
            if(!key.equals(""))
            {
                key=key+"/"+outputFile.getName();
            }
            else
            {
                key=outputFile.getName();
            }
            // The key is the path from the chosen root to the file, e.g. "data/sub/x.sav", and zip
            // uses it as the entry name.
            files.put(key, outputFile);
        }
    }
}
