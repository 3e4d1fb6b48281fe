package server

import com.hjq.http.config.IRequestServer

/**
 * The app's server for EasyHttp: the system property app.server, by default the stand-in server
 * on this machine. The host always ends in "/", since API paths and the SSE clients append to it.
 */
class ServerConfig : IRequestServer {

    override fun getHost(): String {
        val host = System.getProperty("app.server", "http://127.0.0.1:8080/")
        return if (host.endsWith("/")) host else "$host/"
    }
}
