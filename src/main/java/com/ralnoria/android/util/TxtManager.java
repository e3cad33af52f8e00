/*
 * Loads a raw resource of key=value lines in UTF-16 little-endian into a Hashtable and serves the
 * values as strings, lists or numbers. init reads the resource byte by byte, cuts it into entries
 * at the encoded line break, pairs bytes into characters, and stores non-comment lines under a
 * lower-cased key. Lookups lower-case the key as well, so keys match regardless of case, and the
 * typed getters go through getStrings or getValue. A missing key yields null from getString, -1
 * from getInt, and a one-element -1 list from the list getters.
 */
package com.ralnoria.android.util;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.Hashtable;

public class TxtManager {
    /**
     * Maps lower-cased keys to trimmed values; a key repeated in the file keeps its last value.
     */
    private Hashtable map;
    private Resources res;
    private int fileID;

    public TxtManager(Resources resources, int resID) {
        res = resources;
        fileID = resID;
        init(res, resID);
    }
    
    //获取关键字为key的值
    public String getString(String key)
    {
        String r = getValue(key.toLowerCase());
        if (r != null)
            return r;
        return null;
    }
    
    //其余get***()均为转型
    public short[] getShorts(String key)
    {
        // Each int is narrowed by a cast, so 70000 becomes 4464 rather than failing.
        int[] tmp = getInts(key);
        short[] returnShort = new short[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            returnShort[i] = (short) tmp[i];
        }
        return returnShort;
    }

    public int[] getInts(String key)
    {  //get to integer
        String[] tmp = getStrings(key);

        int[] intS = new int[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            // parseInt throws NumberFormatException on an empty or non-numeric part, so "1,,2" or
            // "1, 2" fails here; the "-1" fallback from getStrings parses normally.
            intS[i] = Integer.parseInt(tmp[i]);
        }
        return intS;
    }

    public byte[] getBytes(String key) {
        String[] tmp = getStrings(key);

        byte[] byteS = new byte[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            // Byte.parseByte accepts only -128 to 127, so "200" throws instead of wrapping.
            byteS[i] = Byte.parseByte(tmp[i]);
        }
        return byteS;
    }

    public String[] getStrings(String key) { //get sub-strings
        String s = getValue(key.toLowerCase());
        String[] partS;

        if (s != null) {
            char[] charS = s.toCharArray();

            // n commas give n+1 parts: "1,2,3" gives {"1","2","3"}, and "a,,b" gives {"a","","b"}.
            // An empty value or a trailing comma leaves the last part empty.
            int num = 1;
            for (int i = 0; i < charS.length; i++) {
                if (charS[i] == ',') {
                    num++;
                }
            }
            partS = new String[num];
            // Preset to "" so an empty value or one ending in a comma still fills the last slot.
            partS[num - 1] = "";
            int pArray = 0, pString = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ',') {
                    partS[pArray] = s.substring(pString, i);
                    pArray++;
                    pString = i + 1;
                } else if (pArray == num - 1) {
                    partS[pArray] = s.substring(pString, s.length());
                    break;
                }
            }
        } else { //错误处理
            // A missing key becomes the single part "-1", which the numeric getters then parse as
            // -1.
            partS = new String[]{"-1"};
        }
        return partS;
    }

    public char[][] getCharsSeq(String key) {
        String[] tmp = getStrings(key);

        char[][] desChars = new char[tmp.length][];
        for (int i = 0; i < desChars.length; i++) {
            desChars[i] = tmp[i].toCharArray();
        }
        return desChars;
    }

    private String getValue(String key) {
        if (map == null) {
            init(res, fileID);
        }
        
        return (String) map.get(key.toLowerCase());
    }

    //得到整型
    public int getInt(String key) {
        String s = getValue(key.toLowerCase());
        int ret=-1;
        if (s != null)
        {    
        	// A stored value that is not numeric throws NumberFormatException; only a missing key
        	// gives -1.
        	ret = Integer.parseInt(s);
        }
        return ret;
    }

    //InputStream，读取raw资源文件
    public void init(Resources r, int id) {
        // A fresh table replaces any earlier one, so calling init again reloads from scratch;
        // entries stored before an exception stay in the map.
        map = new Hashtable();
        //文件管理流
        InputStream is = null;
        try {
            //输入
            is = r.openRawResource(id);
            boolean eof = false;
            //一个字节的空间
            byte[] c = new byte[1];
            int read;
            StringBuffer line = new StringBuffer();
            while (!eof) { //循环读取文件内容,每次读一个字节
                read = is.read(c);
                // After the last byte one more pass with read == -1 flushes a final entry that had
                // no line break; the pass after that finds the buffer empty and stops.
                if (read != -1 || line.length() > 0) {
                	
                    // An entry ends with the UTF-16LE line break, the byte pair 0x0A 0x00 taken at a
                    // character boundary (its 0x00 is not kept), or with the end of the file.
                    if (read == -1 || c[0] == 0 && line.length() % 2 == 1 && line.charAt(line.length() - 1) == '\n') {  //读到\n,处理此行并准备读下一行
                        //1.取此行的String
                        //2.将此行的内容放进char型s_Char
                        //3.再存入s_Byte
                        //4.s_Byte两个一组按低位、高位合成字符，再去掉首尾空格
                        //5.去掉#开头的行与过短的行
                        //6.以'='为界把key与value存进map
                        
                        String s = line.toString();
                        StringBuffer s_Uni = new StringBuffer("");
                        char [] s_Char = new char[s.length()];
                        byte [] s_Byte = new byte[s.length()]; 
                        s.getChars(0, s.length(), s_Char, 0);
                        for(int i=0;i<s_Char.length;i++)
                        {
                            // Each buffered char holds one file byte stored as (char) of a signed
                            // byte, so casting back to byte recovers it; the pairing below adds
                            // 256 to negatives.
                            s_Byte[i] = (byte)s_Char[i];     
                        }
                        
                        // 两个字节合成一个字符（低位在前）
                        try
                        {
                            int index = 0;
                            while (index < s_Byte.length)
                            {
                                int high, low;
                                // Bytes pair low then high, e.g. 0x3D 0x00 gives '='; an odd
                                // leftover byte such as the kept 0x0A pairs with 0 and becomes a
                                // line feed.
                                low = s_Byte[index++];
                                if (low < 0)
                                    low += 256;
                                if (index < s_Byte.length)
                                {
                                    high = s_Byte[index++];
                                    if (high < 0)
                                        high += 256;
                                }
                                else
                                    high = 0;
                                int pos = ((high << 8) + low);
                                char ch = (char)pos;
                                s_Uni.append(ch);
                            }              
                            s = null;
                            // trim drops the line break's 0x0A and a carriage return or spaces at
                            // both ends, once the bytes are paired into characters.
                            s = s_Uni.toString().trim();                  
                        }
                        catch(Exception e)
                        {
                        	System.out.println(e);
                        } 
                        
                        {
                            // Lines starting with '#', lines of two characters or fewer after
                            // trimming, and lines without '=' are dropped; the split is at the
                            // first '=', so "k=a=b" stores "a=b" under "k".
                            if (!s.startsWith("#")) {  //去掉注释
                                if (s.length() > 2) {
                                    if (s.indexOf('=') != -1) { //含有'='
                                        //'='之前为key，之后（去掉空格后）为value
                                        String key = s.substring(0, s.indexOf('=')).trim().toLowerCase();
                                        String value = s.substring(s.indexOf('=') + 1).trim();
                                        map.put(key, value);
                                    }
                                }
                            }
                            // The buffer is cleared whether or not the line was stored.
                            line.setLength(0);  //初始化
                        }
                    } else {
                        line.append((char) c[0]);

                    }
                } else { //文件读完了
                    eof = true;
                }
            }
        }catch (Exception io) {
        	// Failures are only printed, so the constructor still returns and lookups see whatever
        	// entries were stored.
        	System.out.println("Error loading " + fileID + io);
        } 
        finally {
            try {
                is.close();
            } catch (Exception io) {
            	System.out.println("Error closing " + fileID + io);
            }
        }
    }
}
