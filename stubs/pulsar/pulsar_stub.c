/*
 * Stand-in for the engine library libPulsar2009ios, which can't be had on these machines.
 * It is no chess engine: getAnEngineMove asks the app's own move generator (PulsarGameState.fetchMoves)
 * for the moves of the side to move and answers with the first legal one, in the displayed frame
 * that the caller expects ("e2e4" or "N@e4"). abortSearchNow returns at once: there is no search to stop.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_elbebex_michaeladams_diamondchess_PulsarBoardSquaresView_getAnEngineMove(
        JNIEnv *env, jobject thiz, jboolean forEngine, jint maxDepth, jint moveTop, jint maxDifficulties,
        jint timeControl, jint timeControlMoves, jstring ratingType, jint whiteChecks, jint blackChecks,
        jstring playerColor, jint postop, jintArray drawboards, jintArray board, jintArray whiteplops,
        jintArray blackplops, jintArray whitepawns, jintArray blackpawns, jintArray whiteenpassant,
        jintArray blackenpassant, jint k1w, jint r1w, jint r2w, jint k1b, jint r1b, jint r2b) {
    jclass viewClass = (*env)->GetObjectClass(env, thiz);
    jobject game = (*env)->GetObjectField(env, thiz, (*env)->GetFieldID(env, viewClass, "mygame",
            "Lcom/elbebex/michaeladams/diamondchess/PulsarGameState;"));
    jclass gameClass = (*env)->GetObjectClass(env, game);
    (*env)->CallVoidMethod(env, game, (*env)->GetMethodID(env, gameClass, "fetchMoves", "()V"));
    jint top = (*env)->GetIntField(env, game, (*env)->GetFieldID(env, gameClass, "genMovesTop", "I"));
    jintArray fromArray = (*env)->GetObjectField(env, game, (*env)->GetFieldID(env, gameClass, "genMovesFrom", "[I"));
    jintArray toArray = (*env)->GetObjectField(env, game, (*env)->GetFieldID(env, gameClass, "genMovesTo", "[I"));
    jmethodID squareName = (*env)->GetMethodID(env, gameClass, "getMoveFromSquare", "(I)Ljava/lang/String;");
    jint from = -1, to = -1;
    for (jint k = 1; k <= top; k++) {
        (*env)->GetIntArrayRegion(env, toArray, k, 1, &to);
        if (to != -1) {
            (*env)->GetIntArrayRegion(env, fromArray, k, 1, &from);
            break;
        }
    }
    if (from == -1 || to == -1) {
        return (*env)->NewStringUTF(env, "none");
    }
    char move[16];
    int n = 0;
    jstring parts[2];
    parts[0] = (*env)->CallObjectMethod(env, game, squareName, from);
    parts[1] = (*env)->CallObjectMethod(env, game, squareName, to);
    for (int p = 0; p < 2; p++) {
        const char *s = (*env)->GetStringUTFChars(env, parts[p], 0);
        for (int i = 0; s[i] && n < 15; i++) move[n++] = s[i];
        (*env)->ReleaseStringUTFChars(env, parts[p], s);
    }
    move[n] = 0;
    return (*env)->NewStringUTF(env, move);
}

JNIEXPORT void JNICALL
Java_com_elbebex_michaeladams_diamondchess_ICSConnect_abortSearchNow(JNIEnv *env, jobject thiz) {
}
