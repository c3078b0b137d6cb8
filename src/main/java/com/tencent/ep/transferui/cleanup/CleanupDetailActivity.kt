package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transferui.media.MediaItem
import org.json.JSONObject

/**
 * Writes each field under its property name; the Uri is stored as its string form.
 */
fun MediaItem.toUriJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("name", name)
        .put("uri", uri.toString())
        .put("size", size)
        .put("modTime", modTime)
        .put("width", width)
        .put("height", height)
        .put("relativePath", relativePath)
        .put("contentId", contentId)
        .put("duration", duration)
}
