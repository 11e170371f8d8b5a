/*
 * Runs a network speed test against ApiServiceFactory's base URL and publishes each step as a
 * SpeedEvent through LiveData. start stops any previous run, clears TemperatureManager's speedData
 * and resets the LiveData. It then launches an IO coroutine in which SpeedRun measures ping,
 * download and upload in that order, while a child coroutine moves events from an unlimited
 * channel to the main thread. Event type 3 carries ping in ms, 5 the throughput of one window in
 * KiB/s, and 6 the upload average. stop, also called from onCleared, cancels both the coroutine
 * and the SpeedRun, whose cancel aborts the OkHttp call in flight.
 */
package com.dh.wifi.privinor.speed.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.base.core.common.manager.TemperatureManager
import app.net.ApiServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.common.module.core.speed.SpeedEvent
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.IOException
import java.util.concurrent.TimeUnit

class ZLSpeedViewModel : ViewModel() {

    /**
     * Null means no result yet; start resets it to null.
     */
    private val live = MutableLiveData<SpeedEvent?>()
    private var job: Job? = null
    /**
     * Kept alongside job because cancelling a coroutine does not interrupt a blocking OkHttp
     * execute.
     */
    private var run: SpeedRun? = null

    fun start() {
        stop()
        TemperatureManager.getInstance().speedData.clear()
        live.value = null
        val speedRun = SpeedRun(ApiServiceFactory.client, ApiServiceFactory.baseUrl())
        run = speedRun
        job = viewModelScope.launch(Dispatchers.IO) {
            // Forwarder child: its loop ends when events is closed in the finally below.
            launch {
                for (ev in speedRun.events) {
                    withContext(Dispatchers.Main) {
                        // Events still queued after the job is cancelled are dropped instead of
                        // posted.
                        if (isActive) live.value = ev
                    }
                }
            }
            try {
                speedRun.measure()
            } finally {
                speedRun.events.close()
            }
        }
    }

    fun resetSpeed() = start()

    fun speedData(): LiveData<SpeedEvent?> = live

    fun speedLiveData(): LiveData<SpeedEvent?> = speedData()

    override fun onCleared() {
        stop()
    }

    private fun stop() {
        job?.cancel()
        run?.cancel()
        job = null
        run = null
    }

    private class SpeedRun(private val client: OkHttpClient, private val base: String) {
        /**
         * Unlimited capacity means trySend from the blocking code never fails for lack of room.
         */
        val events = Channel<SpeedEvent>(Channel.UNLIMITED)
        private val pingClient = client.newBuilder().callTimeout(3, TimeUnit.SECONDS).build()
        /**
         * Written by cancel on the main thread and read by the measuring thread.
         */
        @Volatile private var cancelled = false
        @Volatile private var call: Call? = null

        fun cancel() {
            cancelled = true
            call?.cancel()
        }

        private fun newCall(c: OkHttpClient, request: Request): Call {
            val next = c.newCall(request)
            call = next
            // Covers a cancel that landed before call was assigned.
            if (cancelled) next.cancel()
            return next
        }

        private fun emit(type: Int, value: Int) {
            if (!cancelled) events.trySend(SpeedEvent(type, value))
        }

        /**
         * Emits type 6 with the upload average even after a failure, unless cancelled, and with 0
         * when the upload did not finish; the catches skip the remaining phases.
         */
        fun measure() {
            var upload = 0
            try {
                emit(3, ping())
                download()
                upload = upload()
            } catch (e: IOException) {
            } catch (e: RuntimeException) {
            }
            emit(6, upload)
        }

        private fun ping(): Int {
            val request = Request.Builder().url(base + "speed/ping").build()
            var total = 0L
            var ok = 0
            // Four requests: the first is a warm-up and is not timed, so up to three are averaged;
            // 90_500_000 ns over 3 gives 30_166_666 ns, or 30.17 ms, reported as 31.
            for (i in 0..3) {
                if (cancelled) break
                val begin = System.nanoTime()
                try {
                    newCall(pingClient, request).execute().use { it.body()?.string() }
                    if (i > 0) {
                        total += System.nanoTime() - begin
                        ok++
                    }
                } catch (e: IOException) {
                }
            }
            if (ok == 0) return 0
            // At least 1, since 0 is reserved for every timed request failing.
            return Math.ceil(total / ok / 1_000_000.0).toInt().coerceAtLeast(1)
        }

        private fun download() {
            // Asks for 32 MiB but reads only until the 4 s limit, a cancel or the end of the
            // stream.
            val request = Request.Builder().url(base + "speed/download?bytes=33554432").build()
            val current = newCall(client, request)
            try {
                current.execute().use { response ->
                    val input = response.body()?.byteStream() ?: return
                    val buffer = ByteArray(CHUNK)
                    val sampler = Sampler()
                    while (!cancelled && !sampler.timeUp()) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        sampler.add(n.toLong())
                    }
                    sampler.flush()
                    // Abandons the rest of the body once reading stops.
                    current.cancel()
                }
            } catch (e: IOException) {
            }
        }

        /**
         * Streams 64 KiB chunks until 4 s pass, a cancel arrives or 16 MiB is sent; average is set
         * inside writeTo and read only after execute returns.
         */
        private fun upload(): Int {
            var average = 0
            val body = object : RequestBody() {
                override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

                override fun writeTo(sink: BufferedSink) {
                    val chunk = ByteArray(CHUNK)
                    val sampler = Sampler()
                    while (!cancelled && !sampler.timeUp() && sampler.total < MAX_UPLOAD) {
                        sink.write(chunk)
                        sink.flush()
                        sampler.add(CHUNK.toLong())
                    }
                    sampler.flush()
                    average = sampler.averageKBps()
                }
            }
            val request = Request.Builder().url(base + "speed/upload").post(body).build()
            newCall(client, request).execute().use { it.body()?.string() }
            return average
        }

        private inner class Sampler {
            private val begin = System.nanoTime()
            private var windowStart = begin
            private var windowBytes = 0L
            var total = 0L

            /**
             * Measured from this sampler's creation, so the download and the upload each get their
             * own 4 s.
             */
            fun timeUp(): Boolean = System.nanoTime() - begin >= LIMIT_NANOS

            fun add(bytes: Long) {
                total += bytes
                windowBytes += bytes
                // Emits type 5 once at least 300 ms of data has built up: 192 KiB in 300 ms gives
                // 640.
                if (System.nanoTime() - windowStart >= WINDOW_NANOS) flush()
            }

            fun flush() {
                val now = System.nanoTime()
                // Skips empty windows and zero elapsed time; the window restarts either way.
                if (windowBytes > 0 && now > windowStart) {
                    emit(5, kbps(windowBytes, now - windowStart))
                }
                windowStart = now
                windowBytes = 0
            }

            /**
             * Average over the whole run since begin.
             */
            fun averageKBps(): Int = kbps(total, System.nanoTime() - begin)
        }
    }

    companion object {
        private const val CHUNK = 64 * 1024
        private const val MAX_UPLOAD = 16L * 1024 * 1024
        private const val LIMIT_NANOS = 4_000_000_000L
        private const val WINDOW_NANOS = 300_000_000L

        /**
         * KiB per second, or 0 when no time has elapsed: 1_048_576 bytes in 500_000_000 ns gives
         * 2048.
         */
        private fun kbps(bytes: Long, nanos: Long): Int =
            if (nanos <= 0) 0 else (bytes / 1024.0 / (nanos / 1_000_000_000.0)).toInt()
    }
}
