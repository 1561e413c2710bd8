/*
 * Caches the raw text of an HTTP response in the private "radio_setting" preferences file and
 * reads it back, with one editor kept from construction and reused for every save.
 */
package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.radioshemroon.activities.MyApplication;

import java.io.IOException;

import okhttp3.Response;

public class FragmentRadioPref {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public FragmentRadioPref(Context context)
    {
        try{
            // A failing context falls back to MyApplication.context for the same file.
            sharedPreferences = context.getSharedPreferences("radio_setting", Context.MODE_PRIVATE);
        }catch (Exception e){
            sharedPreferences = MyApplication.context.getSharedPreferences("radio_setting", Context.MODE_PRIVATE);

        }
        editor = sharedPreferences.edit();
    }

    public void saveAds(Response response)
    {
        try {
            editor.putString("list",response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    public String getList()
    {
        // Returns the four-letter text "null", not a null reference, until a list has been saved.
        return sharedPreferences.getString("list","null");
    }

}
