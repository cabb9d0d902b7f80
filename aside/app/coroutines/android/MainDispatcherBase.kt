package app.coroutines.android

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Base class for the Android handler-backed main dispatchers.
 */
internal sealed class MainDispatcherBase : MainCoroutineDispatcher()
