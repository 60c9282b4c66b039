/*
 * Base Retrofit callback that loads a paged list one page at a time. paginate asks the subclass's
 * performRequest for the next page. success and failure then update the page counters and loading
 * flag and notify the listener. isLoading keeps at most one request open, while cancel, reset and
 * init decide whether more pages are requested.
 */
package br.com.norrera.app.helpers;

import br.com.norrera.app.R;
import br.com.norrera.app.api.ApiCallback;
import br.com.norrera.app.api.RetrofitUtils;
import br.com.norrera.app.models.ListPagination;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class PaginateCallback<T extends ListPagination> extends ApiCallback<T> {
    public interface PaginateListener<T> {
        void onPaginateSucess(T list);

        void onPaginateFailure(Exception e);
    }

    protected PaginateListener<T> paginateListener;
    /**
     * -1 means the total is unknown, so hasNextPage stays true until the first valid page reports
     * the real total.
     */
    protected int totalPages = -1;
    protected int currentPage = 0;
    /**
     * canceled only blocks new requests; a reply already in flight still reaches success or
     * failure.
     */
    protected boolean isLoading = false, canceled = false;

    public PaginateCallback() {
        this(null);
    }

    public PaginateCallback(PaginateListener<T> listener) {
        this.paginateListener = listener;
    }

    public void cancel() {
        canceled = true;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setPaginateListener(PaginateListener<T> listener) {
        this.paginateListener = listener;
    }

    public void reset() {
        totalPages = -1;
        currentPage = 0;
        isLoading = false;
        canceled = false;
    }

    public void init() {
        // Ignored while a page is loading or after cancel; only reset clears canceled.
        if (isLoading || canceled) return;
        currentPage = 0;
        totalPages = -1;
        paginate();
    }

    protected abstract void performRequest(int page);

    protected void request() {
        if (canceled) return;
        isLoading = true;
        // Pages are numbered from 1, so the first request after init asks for page 1.
        performRequest(currentPage + 1);
    }

    public void paginate() {
        if (isLoading) return;

        if (hasNextPage()) {
            request();
        }
    }

    public boolean hasNextPage() {
        // Example: with totalPages 3, currentPage is 3 after three successful pages and no further
        // page is requested. With totalPages 0, requests stop after the first page.
        return totalPages == -1 || currentPage < totalPages;
    }

    @Override
    public void success(T list, Response response) {
        super.success(list, response);

        // Null or invalid data is reported as a failure carrying the response text. currentPage
        // does not advance, so the next paginate asks for the same page again.
        if (list == null || list.hasInvalidData()) {
            if (paginateListener != null) {
                paginateListener.onPaginateFailure(new Exception(RetrofitUtils.getResponseString(response)));
            }
            // Here isLoading is cleared after the listener runs, so a paginate call made inside
            // onPaginateFailure is ignored. The success branch clears it first, so paginate works
            // from onPaginateSucess.
            isLoading = false;
        } else {
            isLoading = false;
            currentPage++;
            totalPages = list.totalPages;

            if (paginateListener != null) {
                paginateListener.onPaginateSucess(list);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        error.printStackTrace();

        if (paginateListener != null) {
            paginateListener.onPaginateFailure(error);
        }
        isLoading = false;
    }


    public static int getErrorMessage(Exception error) {
        // Network errors map to the network message; null, non-Retrofit and all other errors map
        // to the generic message.
        return error != null && error instanceof RetrofitError && ((RetrofitError) error).isNetworkError() ? R.string.fragment_base_offers_list_error_network : R.string.fragment_base_offers_list_error;
    }
}
