/*
 * Map2D point with an added Float altitude, otherwise unchanged.
 */
package com.jalrivio.pro.data.drone.mission

class Map3D(longitude: Double, latitude: Double, val altitude: Float) : Map2D(longitude, latitude)
