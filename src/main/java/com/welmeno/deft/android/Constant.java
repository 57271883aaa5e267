/*
 * Shared constant values: intent-extra and node key names, each spelled the same as its own field
 * name, plus notification type strings, a temperature unit sign and label arrays. The scheduler
 * keys and the appliance type array are taken from GlobalApplication, so code reading either class
 * gets the same values.
 */
package com.welmeno.deft.android;

public class Constant {

    public static String MAP_SET_LATITUDE = "MAP_SET_LATITUDE";
    public static String MAP_SET_LONGITUDE = "MAP_SET_LONGITUDE";
    public static String MAP_SET_ADDRESS = "MAP_SET_ADDRESS";
    public static String MAP_ADDRESS_SELECTION = "MAP_ADDRESS_SELECTION";
    public static String RULE_ID = "RULE_ID";
    public static String RULE_UPDATE_FLAG = "RULE_UPDATE_FLAG";
    public static String SENSOR_RULE_DATA = "SENSOR_RULE_DATA";
    public static String SENSOR_ID = "SENSOR_ID";
    public static String IS_RULE_CREATED_BY_SENSOR = "IS_RULE_CREATED_BY_SENSOR";
    public static String SENSOR_TYPE = "SENSOR_TYPE";
    public static String SENSOR_NAME = "SENSOR_NAME";
    public static String SENSOR_STATE = "SENSOR_STATE";
    public static String ROOM_ID = "ROOM_ID";
    public static String ROOM_NAME = "ROOM_NAME";
    public static String GEOFENSING_ID = "GEOFENSING_ID";
    public static String GEOFENSING_UPDATE_FLAG = "GEOFENSING_UPDATE_FLAG";
    /**
     * These three scheduler keys are GlobalApplication's values under other names, so
     * AddSceneActivity's getIntExtra and getSerializableExtra lookups match extras put under
     * either name.
     */
    public static String SCHEDULAR_DETAILS = GlobalApplication.SCHEDULAR_DETAILS;
    public static String SCHEDULAR_ID = GlobalApplication.SCHEDULAR_ID;
    public static String SCHEDULAR_UPDATE_FLAG = GlobalApplication.SCHEDULAR_UPDATE_FLAG;

    // notificationType values of the notification log server, one per TabFragment tab
    public static String ENERGY_NOTIFICATION = "energy";
    public static String GLOBALOFF_NOTIFICATION = "globalOff";
    public static String LOCK_NOTIFICATION = "lock";
    public static String MOTION_NOTIFICATION = "motionDetection";
    public static String INFORMATION_NOTIFICATION = "Information";
    public static String SCHEDULAR_NOTIFICATION = "schedular";

    /**
     * The degree Celsius sign, a single character, for temperature text.
     */
    public static String selcious = "℃";
    public static int REMOTE_SET_TO_APPLIANCE_STATUS = 301;
    public static String[] APPLIANCE_TYPE = GlobalApplication.APPLIANCE_TYPE;
    /**
     * Index 0 is "Sliding" and index 1 is "Rolling".
     */
    public static String[] curtainType = {"Sliding", "Rolling"};
}
