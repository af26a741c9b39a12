package adapter;

import t.m_2;

/**
 * Exception for an unsuccessful HTTP response.
 */
@Deprecated
public final class HttpException extends RuntimeException {


  /**
   * The message is "HTTP " followed by response.a.d() and response.a.l(), separated by a space.
   */
  public HttpException(m_2<?> response) {
    super(getMessage(response));
    response.a.d();
    response.a.l();
  }

  private static String getMessage(m_2<?> response) {
    return "HTTP " + response.a.d() + " " + response.a.l();
  }

}
