// Stand-in for the host's start-up hooks: the example host starts every bean of this type, dependencies first.
package jetbrains.youtrack.api.application

interface AppLifecycleListener {
    fun start()
    fun stop() {}
}

interface AppLifecycleListenerWithDeps : AppLifecycleListener {
    fun getDependencies(): Iterable<AppLifecycleListener>
}
