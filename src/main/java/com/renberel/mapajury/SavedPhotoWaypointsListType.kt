/*
 * Gson type token describing List<PersistentPhotoWaypointData>, so deserialization keeps the
 * element type.
 */
package com.renberel.mapajury

import com.google.gson.reflect.TypeToken

class SavedPhotoWaypointsListType : TypeToken<List<PersistentPhotoWaypointData>>()
