/*
 * Looks up a generated R constant by reflection; for example (null, "drawable", "icon") reads
 * field icon of com.branevel.ballpool.R$drawable.
 */
package com.branevel.ballpool;

import java.lang.reflect.Field;

public class ResourceFileManager {

    public static String package_name = "com.branevel.ballpool";

    public static int getResourceId(String strPackageName, String strClassname, String strVariableName) {
        int intResult = 0;
        try {
            if (strPackageName == null) {
                strPackageName = package_name;
            }
            Class clazz = Class.forName(strPackageName + ".R$" + strClassname);
            Field field = clazz.getField(strVariableName);
            // The field is static, so the object argument is ignored; any failure along the way
            // returns 0.
            intResult = field.getInt(clazz);
            return intResult;
        } catch (Exception ex) {
            ex.printStackTrace();
            return intResult;
        }
    }
}
