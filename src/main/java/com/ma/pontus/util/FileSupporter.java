/*
 * Picks, from an array of files, those whose names end with a dot followed by the given suffix.
 */
package com.ma.pontus.util;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileSupporter {
    //编写一个能输入文件后缀对文件过滤的方法
    public static File[] filter(File[] allfiles, String nameSuffix)
    {
        // Null input yields null. Matching is case-sensitive, so suffix "txt" keeps "a.txt" but
        // not "a.TXT" or "atxt", and no match gives an empty array.
        if(allfiles == null)
            return null;
        //使用LinkedList存储符合条件的文件
        List<File> filteredFiles = new LinkedList<>();
        //遍历目录下的所有文件
        for(File tmp: allfiles)
            if(tmp.getName().endsWith("." + nameSuffix))
                filteredFiles.add(tmp);

        //将LinkedList集合转换为数组返回
        return filteredFiles.toArray(new File[filteredFiles.size()]);
    }
}
