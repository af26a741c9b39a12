package adapter;

import javax.annotation.Nullable;

import retrofit2.Response;

/**
 * Result of a call: either a response or an error.
 *
 * @param <T> Successful response body type.
 */
public final class Result<T> {

  /**
   * Create a new result which is either a response or error.
   *
   * @param response The response for the result
   * @param error The error for the result
   */
  public Result(@Nullable Response<T> response, @Nullable Throwable error) {

  }
}
