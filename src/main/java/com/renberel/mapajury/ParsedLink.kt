package com.renberel.mapajury

// Data class for parsed links with file type
data class ParsedLink(
    val displayText: String,
    val filePath: String,
    val fileType: FileType = FileType.OTHER,
    val sourceField: String = ""
)
