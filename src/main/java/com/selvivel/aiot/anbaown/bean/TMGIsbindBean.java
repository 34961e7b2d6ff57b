package com.selvivel.aiot.anbaown.bean;

/**
 * Third-party account bound to the user (the data of account/thirdparty/get); the app only reads
 * whether there is one.
 */
public class TMGIsbindBean {
}
