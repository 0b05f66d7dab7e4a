/*
 * Holds the properties object of a GeoJSON feature, with each field filled by Gson from the JSON
 * key named in its SerializedName annotation. Every field is a nullable String, so values are kept
 * as text and absent keys can be null.
 */
package com.renberel.mapajury.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches keys by exact case, so "GMINA" and "gmina" fill separate fields, as do "POW" and
 * "powiat". The defaults on the last three parameters let Kotlin callers omit those arguments.
 */
data class GeoJsonProperties(
    @SerializedName("Name") val name: String?,
    @SerializedName("OPIS") val opis: String?,
    @SerializedName("DLUGOSC") val dlugosc: String?,
    @SerializedName("GLEBOKOSC") val glebokosc: String?,
    @SerializedName("DENIWELACJ") val deniwelacja: String?,
    @SerializedName("LINK") val link: String?,
    @SerializedName("OTWOR") val otwor: String?,
    @SerializedName("PLAN") val plan: String?,
    @SerializedName("PRZEKROJ") val przekroj: String?,
    @SerializedName("SZKIC") val szkic: String?,
    @SerializedName("KAT") val kategoria: String?,
    @SerializedName("powiat") val powiat: String?,
    @SerializedName("gmina") val gmina: String?,
    @SerializedName("rejon") val rejon: String?,
    @SerializedName("wysokosc") val wysokosc: String?,
    @SerializedName("foto") val foto: String?,
    @SerializedName("AUTH_ONLY") val authOnly: String?,
    @SerializedName("TOPO") val topo: String?,
    @SerializedName("skaloplan") val skaloplan: String?,
    @SerializedName("nazwaOboczna") val nazwaOboczna: String?,
    @SerializedName("aktualnosc") val aktualnosc: String?,
    @SerializedName("wojewodztwo") val wojewodztwo: String?,
    @SerializedName("GMINA") val gminaUpper: String? = null,
    @SerializedName("POW") val powUpper: String? = null,
    @SerializedName("ins_name") val insName: String? = null
)
