/*
 * Finds files on shared storage by walking directories, turns them into FileBean lists sorted
 * newest first, and deletes files by path. getFileListByType picks its rule from the type code.
 * Types 1 and 7 match apk files, 2 matches images, 3 video and 4 audio, each by the extensions in
 * EXTENSIONS. Type 11 takes every file under the app's own cache folders, plus junk files on
 * external storage. walk recurses up to MAX_DEPTH, skips Android/data and Android/obb, and passes
 * each file along with a flag that becomes true once a folder named in CACHE_DIRS is entered.
 */
package com.dh.wifi.privinor.ui.clean.repository

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import com.dh.wifi.privinor.ui.clean.bean.FileBean
import java.io.File

class MediaRepository private constructor(private val context: Context) {

    /**
     * Computed on every read, so each access runs a full storage walk again; nothing is cached.
     */
    val photos: MutableList<FileBean>
        get() = getFileListByType(2)

    val videos: MutableList<FileBean>
        get() = getFileListByType(3)

    val musics: MutableList<FileBean>
        get() = getFileListByType(4)

    fun getFileListByType(type: Int): MutableList<FileBean> {
        // Keyed by absolute path, so a file reached twice is kept only once; order does not matter
        // because toBeans sorts again.
        val found = LinkedHashMap<String, File>()
        when (type) {
            1, 7, 2, 3, 4 -> {
                // getValue cannot fail here, because this branch lists exactly the keys of
                // EXTENSIONS.
                val extensions = EXTENSIONS.getValue(type)
                // Dot folders are skipped and the cache flag is ignored; only the extension, in
                // any letter case, decides.
                walk(Environment.getExternalStorageDirectory(), 0, false, false) { file, _ ->
                    if (file.extension.lowercase() in extensions) found[file.absolutePath] = file
                }
            }
            // Junk scan: both app cache folders are taken whole, with dot folders entered and the
            // flag already true. External storage then adds only files that sit under a
            // cache-named folder or have a junk extension.
            11 -> {
                listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
                    walk(dir, 0, true, true) { file, _ -> found[file.absolutePath] = file }
                }
                walk(Environment.getExternalStorageDirectory(), 0, true, false) { file, inCache ->
                    if (isJunk(file, inCache)) found[file.absolutePath] = file
                }
            }
        }
        // Any other type code leaves the map empty and so returns an empty list.
        return toBeans(found.values, type)
    }

    fun getFiles(type: Int) = getFileListByType(type)

    fun getWeChatCache(): MutableList<FileBean> {
        // If this folder is missing or is not a directory, the result is an empty list.
        val root = File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg")
        val found = LinkedHashMap<String, File>()
        if (root.isDirectory) {
            // Dot folders are entered here, so every file under a .cache or .thumbnails folder
            // inside the root counts as junk.
            walk(root, 0, true, false) { file, inCache ->
                if (isJunk(file, inCache)) found[file.absolutePath] = file
            }
        }
        // Beans are tagged with type 11, the same code that the general junk scan uses.
        return toBeans(found.values, 11)
    }

    /**
     * Returns true when the path no longer exists afterwards, so a path that never existed also
     * returns true.
     */
    fun deleteFile(path: String): Boolean {
        return try {
            // The Boolean returned by delete is ignored; the result comes from the exists check
            // below.
            File(path).delete()
            try {
                // Asks the media scanner to re-examine the path so media listings can drop it; a
                // failure here is swallowed and does not change the result.
                MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
            } catch (e: Exception) {
            }
            !File(path).exists()
        } catch (e: SecurityException) {
            // A SecurityException from delete or exists becomes false instead of propagating.
            false
        }
    }

    fun delete(bean: FileBean): Boolean = deleteFile(bean.path)

    /**
     * Deletes the file just as delete does and returns that result.
     */
    fun isDeleted(bean: FileBean) = delete(bean)

    /**
     * Deletes the file just as delete does and returns that result.
     */
    fun contains(bean: FileBean) = delete(bean)

    private fun isJunk(file: File, inCache: Boolean): Boolean =
        inCache || file.extension.lowercase() in JUNK_EXTENSIONS

    /**
     * Depth-first walk that starts at depth 0. A folder at depth 8 still has its files visited,
     * but its subfolders are not entered, so files down to eight levels below the start are
     * reached.
     */
    private fun walk(dir: File?, depth: Int, withDotDirs: Boolean, inCache: Boolean, onFile: (File, Boolean) -> Unit) {
        // listFiles gives null for an unreadable path or a path that is not a folder, and a
        // SecurityException is turned into null too; either way this level is skipped.
        val children = try {
            dir?.listFiles()
        } catch (e: SecurityException) {
            null
        } ?: return
        for (child in children) {
            if (child.isFile) {
                onFile(child, inCache)
            } else if (child.isDirectory && depth < MAX_DEPTH) {
                val name = child.name
                // Dot folders are skipped unless withDotDirs is set.
                if (name.startsWith(".") && !withDotDirs) continue
                if (isSkipped(child)) continue
                // Once inCache is true it stays true for the whole subtree; for example, in
                // a/Cache/x/y.jpg the walk of x already carries true.
                walk(child, depth + 1, withDotDirs, inCache || name.lowercase() in CACHE_DIRS, onFile)
            }
        }
    }

    /**
     * Matches only the exact names data and obb directly inside a folder named Android, wherever
     * that folder sits.
     */
    private fun isSkipped(dir: File): Boolean {
        val parent = dir.parentFile ?: return false
        return parent.name == "Android" && (dir.name == "data" || dir.name == "obb")
    }

    private fun toBeans(files: Collection<File>, type: Int): MutableList<FileBean> {
        // A file deleted during the scan reports a lastModified of 0 and sorts last.
        return files.sortedByDescending { it.lastModified() }
            .mapTo(ArrayList()) { file ->
                val bean = FileBean(file.name, file.absolutePath, file.length(), false, null, type)
                // Only the apk types get a label and an icon; other types keep the file name and a
                // null icon.
                if (type == 1 || type == 7) readApkLabel(bean)
                bean
            }
    }

    private fun readApkLabel(bean: FileBean) {
        // Any Throwable here is swallowed, leaving the bean's name and icon unchanged.
        try {
            val pm = context.packageManager
            val info = pm.getPackageArchiveInfo(bean.path, 0)?.applicationInfo ?: return
            // Pointing both source paths at the archive lets loadLabel and loadIcon read resources
            // from an apk that is not installed.
            info.sourceDir = bean.path
            info.publicSourceDir = bean.path
            val label = info.loadLabel(pm).toString()
            // A blank label keeps the file name.
            if (label.isNotBlank()) bean.name = label
            bean.icon = info.loadIcon(pm)
        } catch (e: Throwable) {
        }
    }

    companion object {
        private const val MAX_DEPTH = 8

        private val EXTENSIONS = mapOf(
            1 to setOf("apk"),
            7 to setOf("apk"),
            2 to setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic"),
            3 to setOf("mp4", "3gp", "mkv", "webm", "mov", "avi"),
            4 to setOf("mp3", "aac", "m4a", "wav", "ogg", "flac", "amr")
        )
        private val JUNK_EXTENSIONS = setOf("tmp", "temp", "log")
        /**
         * Compared with the lowercased folder name, so Cache or .Thumbnails also match.
         */
        private val CACHE_DIRS = setOf("cache", ".cache", ".thumbnails")

        @Volatile
        private var instance: MediaRepository? = null

        @JvmStatic
        fun getInstance(context: Context): MediaRepository {
            // The instance is tied to the application context, or to the given context if it has
            // none.
            val app = context.applicationContext ?: context
            return synchronized(this) {
                // Reading and replacing both happen under the lock. A call with the same
                // application context reuses the instance, and a call with a different one
                // replaces it.
                instance?.takeIf { it.context === app } ?: MediaRepository(app).also { instance = it }
            }
        }

        @JvmStatic
        fun query(context: Context, type: Int): MutableList<FileBean> = getInstance(context).getFileListByType(type)
    }
}
