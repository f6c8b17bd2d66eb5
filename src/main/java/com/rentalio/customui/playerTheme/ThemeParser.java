/*
 * setDefaultThemeColor opens the stream, reads it whole, parses it and passes the object to fill.
 * fill walks the public fields by reflection and recurses into nested types. Any failure on the
 * way, from a missing file to a wrong member type, surfaces as one IllegalArgumentException naming
 * the path.
 */
package com.rentalio.customui.playerTheme;

import android.app.Application;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Scanner;

/**
 * Reads a JSON theme file (an asset path, or a file path when no such asset exists) into a
 * ThemeUserSettingVo. Each public field takes the JSON member of the same name: a String field its
 * text, any other field an object filled the same way.
 */
public class ThemeParser {

    public ThemeUserSettingVo setDefaultThemeColor(Application ctx, String filePath) {
        try (InputStream in = open(ctx, filePath); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream one token; an empty file has none, so next
            // throws and the error is wrapped like any other.
            return fill(new ThemeUserSettingVo(), new JSONObject(scanner.useDelimiter("\\A").next()));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read theme file " + filePath, e);
        }
    }

    private InputStream open(Application ctx, String filePath) throws Exception {
        try {
            return ctx.getAssets().open(filePath);
        } catch (java.io.IOException e) {
            return new java.io.FileInputStream(filePath);
        }
    }

    private <T> T fill(T target, JSONObject json) throws Exception {
        for (Field field : target.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) continue;
            if (field.getType() == String.class) {
                field.set(target, json.getString(field.getName()));
            } else {
                // Each non-String field type needs a public no-arg constructor, and its JSON
                // member must be an object, or fill throws.
                field.set(target, fill(field.getType().newInstance(), json.getJSONObject(field.getName())));
            }
        }
        return target;
    }
}
