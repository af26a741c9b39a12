package service;

import o.i_2;

import r.w_2;

import u.e_2;
import u.x0_2;

/**
 * Builds a service for the given class, either from an i_2 client or from an e_2 client.
 */
public interface ServiceFactory {

     w_2 createApiService(i_2 client, Class clz);

     x0_2 createDataService(e_2 client, Class clz);
}
