/* Stand-in for the UMeng update SDK's update info (there is never an update). */
package com.umeng.update;

public class UpdateResponse {
}
