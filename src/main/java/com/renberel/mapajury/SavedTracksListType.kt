/*
 * Gson type token for a list of string-keyed maps with untyped values.
 */
package com.renberel.mapajury

import com.google.gson.reflect.TypeToken

class SavedTracksListType : TypeToken<List<Map<String, Any>>>()
