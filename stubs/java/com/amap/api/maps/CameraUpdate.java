// Stand-in for AMap's CameraUpdate: a move of the map camera (nothing is drawn).
package com.amap.api.maps;

public class CameraUpdate {
}
