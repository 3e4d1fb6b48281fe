package exception

import com.hjq.http.exception.HttpException
import com.melnenix.liveai.http.model.HttpData

/*
 * The business errors RequestHandler raises from an answer's code (see HttpData).
 */

/** Code 401: the token is missing or expired; RequestHandler logs the user out. */
class TokenException(message: String?) : HttpException(message)

/** Code 403: a verified real name is required; RequestHandler offers the verification page. */
class RealNameException(message: String?) : HttpException(message)

/** Code 409: the user is already in the group. */
class GroupJoinedException(message: String?) : HttpException(message)

/** Code 400: the request data was incomplete or wrong. */
class DataErrorException(message: String?) : HttpException(message)

/** Code 500: the server failed; image generation then offers a custom upload. */
class ServerErrorException(message: String?) : HttpException(message)

/** Code 1022: the memory slots of the AI character are full. */
class ApiErrorException(message: String?) : HttpException(message)

/** Any other code: a business error with the server's message and the whole answer. */
class DataResponseException(message: String?, val httpData: HttpData<Any>) : HttpException(message)
