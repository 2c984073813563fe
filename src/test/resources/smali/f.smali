.class public La/f;
.super Ljava/lang/Object;

.field private x:Ljava/lang/String;

.method public probe()V
    .registers 6
    const/4 v0, 0x5
    const/high16 v1, 0x7f000000
    const-wide/high16 v2, 0x4000000000000000L
    const-string v0, "label"
    move-object v4, v0
    iget-object v1, p0, La/f;->x:Ljava/lang/String;
    invoke-static {v1}, Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;
    move-result-object v1
    return-void
.end method

.method public results()V
    .registers 6
    iget-object v1, p0, La/f;->x:Ljava/lang/String;
    invoke-static {v1}, Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;
    invoke-virtual {v1}, Ljava/lang/String;->length()I
    move-result v2
    invoke-static {v1}, Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;
    invoke-static {p0}, Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;
    move-result-object v3
    invoke-static {v1}, Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;
    invoke-static/range {p0 .. p0}, Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;
    move-result-object v4
    invoke-static {v1}, Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;
    filled-new-array {p0}, [Ljava/lang/Object;
    move-result-object v0
    return-void
.end method

.method public native nothing()V
.end method
