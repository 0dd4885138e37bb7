// Stand-in for the Baidu Location SDK (no registry serves it): the callbacks of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
