package api.bradaza

object ApiEnvironment {

    // Compares the build flavor with the development API flavor
    fun isDevApi(): Boolean {
        // Both operands are fixed literals, so this returns false.
        return "apiProd" == "apiDev"
    }

}
