/*
 * Package-private contract with a single release() method taking no arguments.
 */
package com.jalvirex.caipiao.commons.view;

interface Releasable {

    void release();

}
