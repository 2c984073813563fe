.class public La/b;
.super La/a;

.method public constructor <init>()V
    .registers 2
    invoke-direct {p0}, La/a;-><init>()V
    const-string v0, "com.example.remote.IRemoteService"
    invoke-virtual {p0, p0, v0}, Landroid/os/Binder;->attachInterface(Landroid/os/IInterface;Ljava/lang/String;)V
    const-string v0, "ignored"
    return-void
.end method
