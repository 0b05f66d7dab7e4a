/*
 * Gson type token describing List<PersistentDrawing>, so deserialization keeps the element type.
 */
package com.renberel.mapajury

import com.google.gson.reflect.TypeToken

class SavedDrawingsListType : TypeToken<List<PersistentDrawing>>()
