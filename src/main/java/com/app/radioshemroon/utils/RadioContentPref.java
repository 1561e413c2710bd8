/*
 * Keeps one JSON text under the key "jsonObject" in the private "json_setting" preferences file.
 * It saves through an editor made once in the constructor and reads the text back with an
 * empty-string default.
 */
package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.radioshemroon.activities.MyApplication;

public class RadioContentPref {
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public RadioContentPref(Context context)
    {
        this.context = context;
        try{
            // If the given context throws, MyApplication.context opens the same file.
            sharedPreferences = context.getSharedPreferences("json_setting", Context.MODE_PRIVATE);
        }catch (Exception e){
            sharedPreferences = MyApplication.context.getSharedPreferences("json_setting", Context.MODE_PRIVATE);

        }
        editor = sharedPreferences.edit();
    }

    public void saveAds(String string)
    {
        try {
            editor.putString("jsonObject",string);
            editor.apply();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String get_json()
    {
        // An empty string means nothing has been saved yet.
        return sharedPreferences.getString("jsonObject","");
    }


}
