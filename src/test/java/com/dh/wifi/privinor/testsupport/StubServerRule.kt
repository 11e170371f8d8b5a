package com.dh.wifi.privinor.testsupport

import com.androidx.utilcode.CoreMmkvUtils
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import stubserver.StubServer
import java.nio.file.Files
import java.nio.file.Paths

/** Starts the stub server on a free loopback port for one test and points the app's base URL at it. */
class StubServerRule : TestRule {

    lateinit var server: StubServer
        private set

    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            val dataDir = System.getProperty("stub.data.dir")
                ?: throw IllegalStateException("system property stub.data.dir (absolute path of stubs/server/data) is not set")
            val storeDir = Files.createTempDirectory("stub-store")
            server = StubServer.start(0, Paths.get(dataDir), storeDir)
            try {
                CoreMmkvUtils.putString("api_base_url", server.baseUrl())
                base.evaluate()
            } finally {
                server.stop()
                storeDir.toFile().deleteRecursively()
            }
        }
    }
}
