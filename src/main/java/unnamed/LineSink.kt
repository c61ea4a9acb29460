package unnamed

/** The writer VpnServiceDiagLog.output holds; ActionDispatcher kind 10 writes a line to it. */
typealias LineSink = java.io.BufferedWriter
