package style

/** Corner radii of dialog content, in dp. */
enum class CornerRadius(val value: Float) {
    DEFAULT(12f)
}
