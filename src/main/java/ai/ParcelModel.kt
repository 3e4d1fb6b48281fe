package ai

/** Marks a model class that writes its own Parcelable implementation. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class ParcelModel
