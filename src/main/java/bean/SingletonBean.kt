package bean

/**
 * The app-wide single instance the Koin module provides.
 */
class SingletonBean
