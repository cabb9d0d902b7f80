package app.ui

/**
 * Name and icon resources of the app that created a cross-app account. This app holds none for
 * any creator, so both give -1 (no resource).
 */
object CreatorResources {

    fun nameRes(creatorId: Int): Int = -1

    fun iconRes(creatorId: Int): Int = -1
}
