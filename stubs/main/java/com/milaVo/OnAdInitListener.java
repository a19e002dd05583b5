/*
 * Stand-in for the maker's ad layer core (com.milaVo; no registry serves it): the answer of an ad
 * network's start.
 */
package com.milaVo;

public interface OnAdInitListener {
    void initResult(boolean success);
}
