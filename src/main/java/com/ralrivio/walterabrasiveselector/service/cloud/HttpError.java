/*
 * Holds EErrorCode: five HTTP status failures and one image-loading failure, passed to request
 * handlers.
 */
package com.ralrivio.walterabrasiveselector.service.cloud;

/**
 * HTTP error management
 */

public class HttpError {
    /**
     * Error reason
     */
    public enum EErrorCode {
        ERROR_CODE_400,
        ERROR_CODE_401,
        ERROR_CODE_403,
        ERROR_CODE_404,
        ERROR_CODE_500,
        ERROR_CODE_IMAGE_LOAD_PROBLEM,
    }
}
