/*
 * Defines seven fixed file-type constants, whose ordinals follow declaration order with PDF first.
 */
package com.renberel.mapajury

enum class FileType {
    PDF,
    IMAGE,
    HTML,
    WEB_LINK,
    VIDEO,
    DOCUMENT,
    OTHER
}
