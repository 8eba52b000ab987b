/*
 * Runs poll network calls. Each public method passes a request model to a static
 * ServerCommunicator call, with an anonymous ServerResponseReceiver.Receiver that sends the
 * outcome to one listener field. Each of the five constructors sets the context and exactly one
 * listener, so an instance can only serve the methods that report to that listener. Any other
 * method on that instance would call a null field when its response arrives. Upload progress
 * callbacks are left empty throughout. The update and delete failure paths try to replace the
 * error text with the server's own "message" field.
 */
package com.synodor.android.poll.managers;

import android.content.Context;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.poll.listener.PollCreateResponseListener;
import com.synodor.android.poll.listener.PollDeleteResponseListener;
import com.synodor.android.poll.listener.ReadVoteListener;
import com.synodor.android.poll.listener.VotersListener;
import com.synodor.android.poll.listener.WriteVoteResponseListener;
import com.synodor.android.poll.model.DeleteVoteModel;
import com.synodor.android.poll.model.ReadVoteRequestModel;
import com.synodor.android.poll.model.TopVotersRequest;
import com.synodor.android.poll.model.VotersBaseModel;
import com.synodor.android.poll.model.WriteVoteRequestModel;
import com.synodor.android.poll.model.votemodels.ReadVoteResponseModel;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;

import org.json.JSONException;
import org.json.JSONObject;

public class PollManager {
    /**
     * Each constructor sets one of these listener fields, and the rest stay null.
     */
    PollCreateResponseListener createListener;
    PollDeleteResponseListener deletePollListener;
    WriteVoteResponseListener writeVoteResponseListener;
    ReadVoteListener readVoteListener;
    /**
     * The context is passed unchanged to every ServerCommunicator call.
     */
    Context context;
    VotersListener votersListener;

    /**
     * Build with this constructor before calling sendPollCreateRequest, which reports only to
     * createListener.
     */
    public PollManager(Context context,PollCreateResponseListener createListener){
        this.context = context;
        this.createListener=createListener;
    }

    public PollManager(Context context,PollDeleteResponseListener deletePollListener){
        this.context = context;
        this.deletePollListener=deletePollListener;
    }
    /**
     * writeVoteRequest, updateVoteRequest and deleteVoteRequest all report through
     * writeVoteResponseListener, so build with this constructor before calling any of them.
     */
    public PollManager(Context context,WriteVoteResponseListener writeVoteResponseListener){
        this.context = context;
        this.writeVoteResponseListener=writeVoteResponseListener;
        votersListener = votersListener;
    }
    /**
     * Build with this constructor before calling votersDataRequest, which reports only to
     * votersListener.
     */
    public PollManager(Context context,VotersListener votersListener){
        this.context = context;
        writeVoteResponseListener=writeVoteResponseListener;
        this.votersListener = votersListener;
    }


    /**
     * Build with this constructor before calling readVoteRequest, which reports only to
     * readVoteListener.
     */
    public PollManager(Context context,ReadVoteListener readVoteListener){
        this.context = context;
        this.readVoteListener=readVoteListener;
    }

    /**
     *To send poll create request
     *@param putNote : available poll creation information
     **/
    public void sendPollCreateRequest(PutNote putNote){
        // On success the typed ConvoResponseBase goes straight to the listener. On failure only
        // errorMessage is passed on, and the response body and response code are dropped.
        ServerCommunicator.sendPollRequest(putNote,
                new ServerResponseReceiver.Receiver<ConvoResponseBase>() {
                    @Override
                    public void onReceiveResultSuccess(ConvoResponseBase contentHelper, ConvoObject request) {
                        createListener.onPollCreateSuccess(contentHelper);
                    }

                    @Override
                    public void onReceiveResultFailure(String errorMessage, String responseBody, ConvoObject request,int responseCode) {
                        createListener.onPollCreateFailed(errorMessage);
                    }

                    @Override
                    public void onReceiveResultProgress(int bytesWritten, int totalSize) {

                    }
                }, context);
    }


    /**
     *To write poll vote
     *@param writeVoteRequestModel : valid vote object
     **/
    public void writeVoteRequest(WriteVoteRequestModel writeVoteRequestModel){
        // The receiver is raw, so the success payload is ignored. The listener gets
        // Methods.CREATE_VOTE_REQUEST_METHOD instead, because update and delete use the same
        // listener and this constant tells the callbacks apart.
        ServerCommunicator.sendWriteVoteRequestRequest(writeVoteRequestModel,
                new ServerResponseReceiver.Receiver() {
                    @Override
                    public void onReceiveResultSuccess(Object contentHelper, ConvoObject request) {
                        writeVoteResponseListener.onVoteWriteSuccess(Methods.CREATE_VOTE_REQUEST_METHOD);
                    }

                    @Override
                    public void onReceiveResultFailure(String errorMessage, String responseBody, ConvoObject request,int responseCode) {
                        writeVoteResponseListener.onVoteWriteFailed(errorMessage);
                    }

                    @Override
                    public void onReceiveResultProgress(int bytesWritten, int totalSize) {

                    }
                }, context);
    }

    /**
     *To read poll vote
     *@param readVoteRequestModel : valid vote object
     **/
    public void readVoteRequest(ReadVoteRequestModel readVoteRequestModel){
        // The typed receiver delivers ReadVoteResponseModel without a cast. On failure the
        // listener gets no message, response body or response code.
        ServerCommunicator.sendReadVoteRequestRequest(readVoteRequestModel,
                new ServerResponseReceiver.Receiver<ReadVoteResponseModel>() {
                    @Override
                    public void onReceiveResultSuccess(ReadVoteResponseModel contentHelper,ConvoObject request) {
                        readVoteListener.onVoteReadSuccess(contentHelper);
                    }

                    @Override
                    public void onReceiveResultFailure(String errorMessage, String responseBody, ConvoObject request,int responseCode) {
                        readVoteListener.onVoteReadFailed();
                    }

                    @Override
                    public void onReceiveResultProgress(int bytesWritten, int totalSize) {

                    }
                }, context);
    }


    /**
     *To update poll vote
     *@param writeVoteRequestModel : valid vote object
     **/
    public void updateVoteRequest(WriteVoteRequestModel writeVoteRequestModel){
        // Success reaches the same listener as writeVoteRequest, tagged with
        // UPDATE_VOTE_REQUEST_METHOD so the caller can tell an update from a new vote.
        ServerCommunicator.sendUpdateVoteRequestRequest(writeVoteRequestModel,
                new ServerResponseReceiver.Receiver() {
                    @Override
                    public void onReceiveResultSuccess(Object contentHelper, ConvoObject request) {
                        writeVoteResponseListener.onVoteWriteSuccess(Methods.UPDATE_VOTE_REQUEST_METHOD);
                    }

                    @Override
                    public void onReceiveResultFailure(String errorMessage, String responseBody, ConvoObject request,int responseCode) {
                        // For example, the body {"message":"Poll closed"} makes the listener
                        // receive "Poll closed", while a null body leaves the incoming
                        // errorMessage unchanged.
                        if(responseBody!=null){
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(responseBody);
                                // optString returns an empty string when the key is absent, so a
                                // valid JSON body with no "message" key turns the error text into
                                // "".
                                errorMessage = jsonObject.optString("message");

                            } catch (JSONException e) {
                                // A parse failure is only logged, and errorMessage keeps the value
                                // it had before the try block.
                                e.printStackTrace();
                            }
                        }
                        writeVoteResponseListener.onVoteWriteFailed(errorMessage);
                    }

                    @Override
                    public void onReceiveResultProgress(int bytesWritten, int totalSize) {

                    }
                }, context);
    }


    /**
     *To delete poll vote
     *@param deleteVoteModel : valid vote object
     **/
    public void deleteVoteRequest(DeleteVoteModel deleteVoteModel){
        // Follows updateVoteRequest's structure, but success is tagged with
        // DELETE_VOTE_REQUEST_METHOD.
        ServerCommunicator.sendDeleteVoteRequest(deleteVoteModel,
                new ServerResponseReceiver.Receiver() {
                    @Override
                    public void onReceiveResultSuccess(Object contentHelper, ConvoObject request) {
                        writeVoteResponseListener.onVoteWriteSuccess(Methods.DELETE_VOTE_REQUEST_METHOD);

                    }

                    @Override
                    public void onReceiveResultFailure(String errorMessage, String responseBody, ConvoObject request,int responseCode) {
                        // The server's "message" field replaces the generic error text. If the
                        // body is missing or not JSON, the original text is kept.
                        if(responseBody!=null){
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(responseBody);
                                errorMessage = jsonObject.optString("message");

                            } catch (JSONException e) {
                                // As in the update handler, a JSONException leaves errorMessage as
                                // it arrived.
                                e.printStackTrace();
                            }
                        }
                        writeVoteResponseListener.onVoteWriteFailed(errorMessage);
                    }

                    @Override
                    public void onReceiveResultProgress(int bytesWritten, int totalSize) {

                    }
                }, context);
    }


    /**
     *To get top voters data of poll
     *@param topVotersRequest : valid request object
     **/
    public void votersDataRequest(TopVotersRequest topVotersRequest){
        // Success unwraps VotersBaseModel and passes getData() on without a null check, so the
        // listener gets whatever list, or null, the model holds.
        ServerCommunicator.sendVotersRequest(topVotersRequest,
                new ServerResponseReceiver.Receiver<VotersBaseModel>() {
                    @Override
                    public void onReceiveResultSuccess(VotersBaseModel contentHelper, ConvoObject request) {
                        votersListener.onVotersDataSuccess(contentHelper.getData());
                    }

                    @Override
                    public void onReceiveResultFailure(String errorMessage, String responseBody, ConvoObject request,int responseCode) {
                        // The failure reason, response body and response code are all dropped
                        // here.
                        votersListener.onVotersDataFailed();
                    }

                    @Override
                    public void onReceiveResultProgress(int bytesWritten, int totalSize) {

                    }
                }, context);
    }
}
