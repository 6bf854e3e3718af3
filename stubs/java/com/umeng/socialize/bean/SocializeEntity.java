/* Stand-in for the UMeng social SDK's share entity: an empty value passed to callbacks. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
