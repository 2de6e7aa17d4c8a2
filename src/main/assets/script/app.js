// The app's script: it waits for the face detection's result and opens the camera screen.
var faceDetect = deviceone.sm("M0017_FaceDetect");
faceDetect.on("result", function (data) {
    deviceone.print(JSON.stringify(data), "app");
});
deviceone.print("openFaceDetect", "app");
faceDetect.sync("openFaceDetect");
