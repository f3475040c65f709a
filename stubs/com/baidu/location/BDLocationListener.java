// Stand-in for the Baidu location SDK (com.baidu.location): receives each location report of a
// LocationClient.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
