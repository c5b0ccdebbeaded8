package prilatia.net.optixapp.persistence

import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.io.File
import java.lang.reflect.Type

/** Values kept as JSON files under the app's cache folder, one file per key. */
class DiskCache(cacheDir: File) {
    private val dir = File(cacheDir, "disk_cache")
    private val gson = Gson()

    @Synchronized
    fun put(key: String, value: Any) {
        dir.mkdirs()
        File(dir, key).writeText(gson.toJson(value))
    }

    /** Null when nothing readable is stored under the key. */
    @Synchronized
    fun <T> get(key: String, type: Type): T? {
        val file = File(dir, key)
        if (!file.exists()) return null
        return try {
            gson.fromJson<T>(file.readText(), type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
