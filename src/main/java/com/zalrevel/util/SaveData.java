/*
 * Stores Person records as comma-separated lines in the file from FileManager.getDataFile. save
 * appends one line. update and delete read every record back through loadSavedSdcard, delete the
 * file, and rewrite the records one by one through save. Along the way they replace or drop the
 * records whose requestCode matches, so requestCode serves as the record key.
 */
package com.zalrevel.util;

import android.util.Log;

import com.zalrevel.bean.Person;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public class SaveData {


    /**
     * Appends one comma-separated line: name, birthday, firstChar, phoneNumber, remind,
     * requestCode, addByManual, caculateType, followed by a trailing comma. Commas in the name
     * and phone number are written as full-width commas, so the fields stay in place.
     */
    public static boolean save(Person p) {

        File file = FileManager.getInstance().getDataFile();
        if(file == null) {
            return false;
        }

        try {
            // The second argument opens the file in append mode, so existing lines are kept.
            FileWriter fw = new FileWriter(file, true);

            // A null name or phone number becomes "-" and a null firstChar becomes "#"; birthday
            // and remind are not defaulted, so a null one is written as "null".
            String name = p.name != null ? p.name.replace(",", "，") : "-";
            String birthday = p.birthday;
            String firstChar = p.firstChar != null ? p.firstChar : "#";
            String phoneNumber = p.phoneNumber != null ? p.phoneNumber.replace(",", "，") : "-" ;
            String remind = p.remind;
            // A zero requestCode is replaced with the current time in milliseconds, giving a new
            // record a key that update and delete can match on.
            long requestCode = p.requestCode == 0 ? new Date().getTime() : p.requestCode;

            StringBuilder writeBuilder = new StringBuilder();
            writeBuilder.append(name);
            writeBuilder.append(",");
            writeBuilder.append(birthday);
            writeBuilder.append(",");
            writeBuilder.append(firstChar);
            writeBuilder.append(",");
            writeBuilder.append(phoneNumber);
            writeBuilder.append(",");
            writeBuilder.append(remind);
            writeBuilder.append(",");
            writeBuilder.append(requestCode);
            writeBuilder.append(",");
            writeBuilder.append(p.addByManual);
            writeBuilder.append(",");
            writeBuilder.append(p.caculateType);
            writeBuilder.append(",");
            // The trailing comma before the newline is harmless on reading, because split(",")
            // drops trailing empty strings and still yields eight fields.
            writeBuilder.append("\n");

            fw.write(writeBuilder.toString());
            fw.flush();
            fw.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean update(Person p) {

        Log.i("appdebug","update");

        ArrayList<Person> list = loadSavedSdcard();

        if (list != null) {
            Log.i("appdebug","update.size=\t"+list.size());
            File file = FileManager.getInstance().getDataFile();
            // The file is deleted only after every record is in memory. Each save then calls
            // getDataFile, which recreates the file empty, so records come back in their original
            // order. If no record matches p, the file is rewritten unchanged and true is still
            // returned.
            file.delete();
            for(int i = 0; i < list.size(); i++) {
                Person person = list.get(i);
                Log.i("appdebug","requestCode1="+p.requestCode+",person.requestCode="+person.requestCode);
                if (p.requestCode == person.requestCode) {
                    // Every stored record whose key equals p.requestCode is replaced by p, so
                    // duplicate keys all become copies of p.
                    save(p);
                } else {
                    save(person);
                }
            }
            return true;
        } else {
            return false;
        }
    }


    public static boolean delete(long requestCode){

        Log.i("appdebug","update");

        ArrayList<Person> list = loadSavedSdcard();

        if (list != null) {
            File file = FileManager.getInstance().getDataFile();
            file.delete();
            for (int i = 0; i < list.size(); i++) {
                Person person = list.get(i);
                // Every record with that key is dropped, and true is returned even when none
                // matched.
                if (requestCode != person.requestCode) {
                    save(person);
                }
            }
            return true;
        } else {
            return false;
        }
    }



    /**
     * Returns null on I/O failure, and update and delete treat that as a failure. A malformed line,
     * which no screen can read either, is skipped.
     */
    private static ArrayList<Person> loadSavedSdcard() {

        FileInputStream fis = null;
        BufferedReader reader = null;

        try {
            ArrayList<Person> dataList = new ArrayList<Person>();
            fis = new FileInputStream(
                    FileManager.getInstance().getDataFile());
            reader = new BufferedReader(new InputStreamReader(fis));
            String str = null;
            while ((str = reader.readLine()) != null) {
                Person p = new Person();
                // A line with fewer than eight fields throws ArrayIndexOutOfBoundsException, and a
                // non-numeric code throws NumberFormatException. Both are RuntimeExceptions caught
                // below, so only that line is lost.
                String[] info = str.split(",");
                try {
                    p.name = info[0];
                    p.birthday = info[1];
                    p.firstChar = info[2];
                    p.phoneNumber = info[3];
                    p.remind = info[4];
                    p.requestCode = Long.parseLong(info[5]);
                    // isAdded is not stored in the file; every loaded record gets true.
                    p.isAdded = true;
                    p.addByManual = Integer.parseInt(info[6]);
                    p.caculateType = Integer.parseInt(info[7]);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    continue;
                }

                dataList.add(p);
            }
            return dataList;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A close failure returns null from finally, overriding the list the try block
                // already returned.
                return null;
            }
        }

    }
}
