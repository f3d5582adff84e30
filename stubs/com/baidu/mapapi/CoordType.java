// Stand-in for the Baidu map SDK's CoordType (com.baidu.mapapi): the coordinate systems a LatLng
// can be given in.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL,
    GCJ02
}
