package adapter;

import retrofit2.Response;

/**
 * Exception for an unsuccessful HTTP response.
 */
@Deprecated
public final class HttpException extends RuntimeException {
  public final int code;

  /**
   * The message is "HTTP " followed by response.code() and response.message(), separated by a space.
   */
  public HttpException(Response<?> response) {
    super(getMessage(response));
    this.code = response.code();
    response.message();
  }

  private static String getMessage(Response<?> response) {
    return "HTTP " + response.code() + " " + response.message();
  }

}
