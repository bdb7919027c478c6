/*
 * Contact record holding name, phone, birthday and wake time strings.
 */
package com.zalrevel.bean;

public class Contact {
    public String contactName;
    public String phoneNumber;
    public String birthDay;
    public String wakeTime;
}
