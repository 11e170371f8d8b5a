/*
 * Checks that MediaRepository sorts files on external storage into types by extension and lists
 * them newest first. It also checks that hidden and Android app-data trees are left out, that
 * cache files are found, and that single files are deleted but directories are not. Each test
 * writes its files with the base class's file helper before querying, with storage access granted
 * by the base setup.
 */
package com.dh.wifi.privinor.ui.clean

import com.dh.wifi.privinor.ui.clean.repository.MediaRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaRepositoryTest : CleanTestBase() {
    /**
     * Fetched through getInstance on each use rather than held in a field.
     */
    private val repo get() = MediaRepository.getInstance(app)

    @Test
    fun typesFollowTheExtensionNewestFirstSkippingHiddenAndAppData() {
        file("DCIM/old.jpg", age = 50_000)
        // An upper-case extension still counts as a photo, and being 50 s newer than old.jpg puts
        // this file first.
        file("Pictures/new.PNG")
        file("Movies/v.mp4"); file("Music/m.flac"); file("Download/p.apk"); file("Download/n.txt")
        // None of these three may appear: a dot folder and the Android/data and Android/obb trees
        // are skipped.
        file(".hidden/h.jpg"); file("Android/data/x/d.jpg"); file("Android/obb/x/o.mp4")
        assertEquals(listOf("new.PNG", "old.jpg"), repo.photos.map { it.name })
        assertEquals(2, repo.photos[0].type)
        assertEquals(listOf("v.mp4"), repo.videos.map { it.name })
        assertEquals(listOf("m.flac"), repo.musics.map { it.name })
        val apks = MediaRepository.query(app, 7)
        assertEquals(listOf("p.apk"), apks.map { File(it.path).name })
        assertEquals(7, apks[0].type)
        assertEquals(16L, apks[0].size)
        // None of the files written above is expected under type 5, so the list is empty.
        assertTrue(repo.getFileListByType(5).isEmpty())
    }

    @Test
    fun cacheRuleCoversCacheDirsJunkNamesAndTheAppCache() {
        // Empty before any file exists, so the later result comes only from files written here.
        assertTrue(repo.getWeChatCache().isEmpty())
        file("a/cache/x.bin"); file(".thumbnails/t.bin"); file("b/run.log"); file("b/keep.txt")
        file("Android/data/other/cache/z.tmp")
        File(app.cacheDir, "c.dat").writeText("x")
        file("tencent/MicroMsg/1/.cache/w.bin"); file("tencent/MicroMsg/1/photo.jpg")
        val names = MediaRepository.query(app, 11).map { it.name }
        assertTrue(names.containsAll(listOf("x.bin", "t.bin", "run.log", "c.dat", "w.bin")))
        // A plain text file, another app's cache under Android/data and an image beside the .cache
        // folder are all left out.
        assertFalse("keep.txt" in names || "z.tmp" in names || "photo.jpg" in names)
        assertEquals(listOf("w.bin"), repo.getWeChatCache().map { it.name })
        assertEquals(11, repo.getWeChatCache()[0].type)
    }

    @Test
    fun deleteRemovesTheFileAndReportsWhatStays() {
        val song = file("Music/a.mp3")
        val dir = file("Music/sub/b.mp3").parentFile!!
        assertTrue(repo.delete(repo.musics.first { it.name == "a.mp3" }))
        assertFalse(song.exists())
        // Deleting a directory path reports false and leaves the directory, with its b.mp3, in
        // place.
        assertFalse(repo.deleteFile(dir.path))
        assertTrue(dir.exists())
        // The scan descends into Music/sub, so the remaining song is still listed.
        assertEquals(listOf("b.mp3"), repo.musics.map { it.name })
    }
}
