/*
 * Estimates walking distance and calories from a step count passed as a string, assuming 0.51 m
 * per step. A non-numeric string makes Float.valueOf throw NumberFormatException.
 */
package com.valdania.pedometer.goquan.utils;

import java.text.DecimalFormat;

/**
 * 步行计算
 */

public class WalkUtils {
    public static String getEnergy(String walkSteps){
        int rate=0;
        int energy=0;
        String gender= PreferenceData.getInstance().getGender();
        if("男".equals(gender)){
            rate=77;
        }else {
            rate=55;
        }
        double walkKilometers=Float.valueOf(walkSteps)*0.51/1000;
        // Energy is rate × km × 0.8, truncated to an int. The rate is 77 only when the stored
        // gender is "男" and 55 otherwise, including when no gender is set. For 10000 steps (5.1
        // km) that gives 77 × 5.1 × 0.8 = 314.16, returned as 314.
        energy=(int)(rate*walkKilometers*0.8);
        return energy+"";
    }
    public static String getKilometer(String walkSteps){
        DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        // With 10000 steps this returns "5.10".
        return decimalFormat.format(Float.valueOf(walkSteps)*0.51/1000);//format 返回的是字符串
    }
}
