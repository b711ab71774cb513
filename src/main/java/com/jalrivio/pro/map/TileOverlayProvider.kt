/*
 * Supplies AMap tile URLs, preferring a local disk cache over the online tile server. For each
 * tile, getTileUrl builds a zoom folder under AppConfig.MAP_CACHE and a file name from AMapImpl's
 * quad key. If that file exists, its file URL is returned. Otherwise the online URL is returned at
 * once, while a pool thread downloads the image and saves it under the same folder and name, so
 * later requests for that tile read from disk.
 */
package com.jalrivio.pro.map

import com.amap.api.maps.model.UrlTileProvider
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.ThreadPoolUtils
import java.io.File
import java.net.URL

class TileOverlayProvider internal constructor(
        private val owner: TileOverlayFactory, width: Int, height: Int) : UrlTileProvider(width, height) {

    //zoom:下标0起始，下层文件夹L01对应zoom0,故zoom需要加1
    override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
        try {
            // For example, zoom 0 gives the folder "L01/" and zoom 12 gives "L13/".
            val mapFileDirName = String.format("L%02d/", zoom + 1)
            LogUtil.d("TileMap", "mapFileDirName:$mapFileDirName")
            val dirFile = File(AppConfig.MAP_CACHE + mapFileDirName)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            //获取文件Key（文件名称）
            val fileName = String.format("%s", owner.impl.tileXYToQuadKey(x, y, zoom))
            //文件存储路径
            val filePath = AppConfig.MAP_CACHE + mapFileDirName + fileName
            val file = File(filePath)
            var url: URL
            if (file.exists()) {//直接加载本地文件
                LogUtil.d("TileMap", "加载本地缓存地图:$filePath")
                url = URL("file://$filePath")
            } else {
                // 加载地图
                val onlineUrl = String.format(AMapImpl.TILE_URL, x, y, zoom)
                LogUtil.d("TileMap", "加载在线地图: url:$onlineUrl")
                // The download runs off the calling thread, so this tile is served from the online
                // URL and only later requests hit the cache.
                ThreadPoolUtils.execute(object : Runnable {
                    override fun run() {
                        try {
                            val inputStream = owner.impl.getImageStream(onlineUrl)
                            if (inputStream != null) {
                                val bitmap = owner.impl.getImageBitmap(inputStream)
                                if (bitmap != null) {
                                    //缓存到本地
                                    owner.impl.saveFile(bitmap, fileName, mapFileDirName)
                                    LogUtil.d("TileMap", "缓存瓦片地图之本地")
                                }
                            }
                        } catch (e: Exception) {
                            // Download or save failures are only printed; the online URL has
                            // already been chosen, so the tile is still requested from the server.
                            e.printStackTrace()
                        }
                    }
                })
                url = URL(onlineUrl)
            }
            return url
        } catch (e: Exception) {
            // Any failure while building the path or URL ends here, and the method returns null.
            e.printStackTrace()
        }
        return null
    }
}
