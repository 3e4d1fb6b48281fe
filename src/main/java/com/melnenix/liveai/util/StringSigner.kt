package com.melnenix.liveai.util

/** The one-way signer of request params and cache names: [Sha256Util]. */
typealias StringSigner = Sha256Util
