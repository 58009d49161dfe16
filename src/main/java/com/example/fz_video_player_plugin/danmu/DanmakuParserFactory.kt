/*
 * Wraps an XML stream in a parser whose parse() turns each d element into a comment. The fields of
 * its p attribute give time, type, size and colour, and the element's text becomes the comment's
 * text; other elements are skipped.
 */
package com.example.fz_video_player_plugin.danmu

import android.util.Xml

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

import org.xmlpull.v1.XmlPullParser

import java.io.InputStream

/**
 * Parsers over the bundled comments: `<i><d p="seconds,type,size,color">text</d>...</i>`.
 */
object DanmakuParserFactory {
    fun createParser(stream: InputStream): BaseDanmakuParser = XmlDanmakuParser().load(stream)

    private class XmlDanmakuParser : BaseDanmakuParser() {
        override fun parse(): List<BaseDanmaku> {
            val danmakus = ArrayList<BaseDanmaku>()
            // With no data source, the result is an empty list.
            val source = mDataSource ?: return danmakus
            // use closes the source when reading ends, whether or not it fails.
            source.use {
                val parser = Xml.newPullParser()
                parser.setInput(it, "UTF-8")
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType != XmlPullParser.START_TAG || parser.name != "d") continue
                    val p = parser.getAttributeValue(null, "p")?.split(",") ?: continue
                    // A missing or non-numeric type gives a right-to-left scrolling comment.
                    val danmaku = mContext.mDanmakuFactory.createDanmaku(p.getOrNull(1)?.toIntOrNull() ?: BaseDanmaku.TYPE_SCROLL_RL)
                    // Seconds become milliseconds: "12.5" gives 12500. An unreadable time gives 0.
                    danmaku.time = ((p[0].toDoubleOrNull() ?: 0.0) * 1000).toLong()
                    danmaku.textSize = p.getOrNull(2)?.toFloatOrNull() ?: 25f
                    // The colour is read as a decimal number, defaulting to 0xFFFFFF. The OR with
                    // 0xFF000000 sets full alpha, so 16711680 (0xFF0000) becomes opaque
                    // 0xFFFF0000.
                    danmaku.textColor = (p.getOrNull(3)?.toLongOrNull() ?: 0xFFFFFF).toInt() or 0xFF000000.toInt()
                    // nextText reads the text and leaves the parser on the end tag.
                    danmaku.text = parser.nextText()
                    danmakus += danmaku
                }
            }
            return danmakus
        }
    }
}
