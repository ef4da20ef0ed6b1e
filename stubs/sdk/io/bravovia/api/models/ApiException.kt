package io.bravovia.api.models

/** Stand-in for the vendor's SDK code (not served by any registry), no part of the app: an unsuccessful answer. */
class ApiException(message: String?) : RuntimeException(message)
