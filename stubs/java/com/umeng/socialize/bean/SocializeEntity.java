// Stands in for the Umeng social share SDK's SocializeEntity (not served): the share handed back
// to SnsPostListener.onComplete; the app reads nothing from it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
